/*
 * Runs one fish lottery draw: it picks a random online player and, if their inventory has a free
 * slot, gives them a cod named "congratulations" in bold green. Every run ends by asking the
 * plugin to schedule the next draw, so the draws form a self-renewing chain. An empty server skips
 * the draw but still reschedules.
 */
package me.cyvimex.pvpm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class FishLottoRunnable extends BukkitRunnable {
    public Pvpm pvpm;

    public FishLottoRunnable(Pvpm pvpm) {
        this.pvpm = pvpm;
    }

    @Override
    public void run() {
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            this.pvpm.scheduleFishLotto();
            return;
        }
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        Random r = new Random();
        // The pick is uniform because nextInt(size) yields 0..size-1. With three players online,
        // each has a one-in-three chance.
        Player winningPlayer = players.get(r.nextInt(players.size()));
        // firstEmpty returns -1 when every slot is taken; that draw then gives no prize.
        if (winningPlayer.getInventory().firstEmpty() != -1) {
            TextComponent fishName = Component.text("congratulations").color(TextColor.color(0x84fc03)).decoration(TextDecoration.BOLD, true);
            ItemStack fish = new ItemStack(Material.COD);
            ItemMeta meta = fish.getItemMeta();
            meta.displayName(fishName);
            fish.setItemMeta(meta);
            winningPlayer.getInventory().addItem(fish);
        }
        this.pvpm.scheduleFishLotto();
    }
}
