// Stand-in for Bukkit's EntityDamageEvent.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;

public class EntityDamageEvent {
    private final Entity entity;
    private final DamageSource damageSource;
    private boolean cancelled;

    public EntityDamageEvent(Entity entity, DamageSource damageSource) {
        this.entity = entity;
        this.damageSource = damageSource;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only stores the flag here, while on a server cancelling stops the damage.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
