/*
 * Parses a version into an int array; all comparison, equality and output work on that array.
 */
package de.jalmero.util;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A program version made of dotted numbers, e.g. "1.2.3".
 */
public class Version implements Comparable<Version>
{
	private final int[] numbers;

	/**
	 * @param version dotted numbers, e.g. "1.2.3"
	 * @throws IllegalArgumentException if the string is null or not made of dotted numbers
	 */
	public Version(String version)
	{
		if (version == null || !version.trim().matches("\\d+(\\.\\d+)*"))
			throw new IllegalArgumentException("Invalid version: " + version);

		// The string is trimmed and split on dots, so 01.2 becomes [1, 2] and is written back as
		// 1.2. A number beyond int range throws NumberFormatException, which is an
		// IllegalArgumentException.
		numbers = Arrays.stream(version.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	/** Compares number by number; a version that only adds numbers to another is the higher one. */
	@Override
	public int compareTo(Version other)
	{
		// Arrays.compare compares the numbers numerically, so 1.10 ranks above 1.9, unlike a
		// string comparison.
		return Arrays.compare(numbers, other.numbers);
	}

	@Override
	public boolean equals(Object other)
	{
		// Only equal arrays are equal, which matches hashCode and a compareTo result of 0, so 1.2
		// and 1.2.0 differ.
		return other instanceof Version && Arrays.equals(numbers, ((Version) other).numbers);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(numbers);
	}

	/** @return the numbers only, in a form that {@link #Version(String)} reads back */
	public String toNumericalString()
	{
		return Arrays.stream(numbers).mapToObj(String::valueOf).collect(Collectors.joining("."));
	}

	@Override
	public String toString()
	{
		return toNumericalString();
	}
}
