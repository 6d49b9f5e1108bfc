// Stand-in for Bukkit's NamespacedKey: a plugin's name and a key, equal by value.
package org.bukkit;

import org.bukkit.plugin.Plugin;

import java.util.Locale;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.key = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey namespacedKey && namespacedKey.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
