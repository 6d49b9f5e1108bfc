// Stand-in for Bukkit's Material: only the item that the plugin hands out.
package org.bukkit;

public enum Material {
    COD
}
