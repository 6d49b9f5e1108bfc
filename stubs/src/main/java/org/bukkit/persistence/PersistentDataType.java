// Stand-in for Bukkit's PersistentDataType: only the complex type is kept.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;
    PersistentDataType<Long, Long> LONG = () -> Long.class;

    Class<C> getComplexType();
}
