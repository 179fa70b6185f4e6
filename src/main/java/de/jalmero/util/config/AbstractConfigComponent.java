/*
 * Pairs a component of any type with a Config and a key; subclasses fill the component from the
 * stored value and supply the string that ConfigComponentHandler writes back to that key on
 * commit.
 */
package de.jalmero.util.config;

/**
 * Binds a component to a configuration key: the component shows the stored value and hands
 * back the value to be stored.
 */
public abstract class AbstractConfigComponent<T>
{
	private final T component;

	protected final Config config;

	protected final String key;

	public AbstractConfigComponent(T component, Config config, String key)
	{
		this.component = component;
		this.config = config;
		this.key = key;
	}

	public T getComponent()
	{
		return component;
	}

	/** @return the component's value as it is to be stored */
	public abstract String getComponentValue();

	/** Shows the stored value in the component. */
	protected abstract void displayConfigValue();
}
