/*
 * Keeps components in the order they are added; adding one shows its stored value at once, and
 * commit writes each component's current value to its own config and key.
 */
package de.jalmero.util.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects config components and writes their values to their keys on commit.
 */
public class ConfigComponentHandler
{
	private final List<AbstractConfigComponent<?>> components = new ArrayList<>();

	public void addConfigComponent(AbstractConfigComponent<?> component)
	{
		components.add(component);
		component.displayConfigValue();
	}

	public void commit()
	{
		for (AbstractConfigComponent<?> component : components)
			component.config.setString(component.key, component.getComponentValue());
	}
}
