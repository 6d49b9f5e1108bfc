// Stand-in for Bukkit's JavaPlugin: a plugin's data folder, config.yml and the server's managers.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File configFile;
    private FileConfiguration config;

    /** Called by the server before onEnable. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
    }

    @Override
    public String getName() {
        return name;
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() {
        return Bukkit.getServer();
    }

    @SuppressWarnings("unchecked")
    public LifecycleEventManager<Plugin> getLifecycleManager() {
        // Works only when the server itself implements LifecycleEventManager, as Console does; in
        // Paper the plugin holds its own manager.
        return (LifecycleEventManager<Plugin>) getServer();
    }

    public ComponentLogger getComponentLogger() {
        return ComponentLogger.logger(name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(bundled, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration() {};
            config.load(configFile, getClass().getResourceAsStream("/config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }
}
