/*
 * Runs the built plug-in in a StandInServer inside a fresh temporary folder, with the server's
 * console output discarded, and lets tests act as players through text commands. Tests call
 * started, or config then start, and end with close, which stops the server and deletes the
 * folder. Reads go through the player's received messages and open inventory, with colours
 * stripped; said drains the messages it returns, and last goes through said, so each message is
 * seen once.
 */
package com.talnetec;

import com.talnetec.guardian.Guardian;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import standin.PlayerImpl;
import standin.StandInServer;

/** Starts the stand-in server on the built plug-in jar in a fresh folder, and acts as its players. */
public class ServerFixture implements AutoCloseable {
    /**
     * A relative path, so tests must run from the project root after the jar is built.
     */
    static final File JAR = new File("target/TalneTec.jar");

    final File dir;
    StandInServer server;

    /**
     * Each fixture gets its own folder, so saved plug-in data never reaches another test.
     */
    ServerFixture() throws IOException {
        dir = Files.createTempDirectory("talnetec").toFile();
    }

    /** Writes config.yml before the start: the jar's defaults with each "old=new" text replaced. */
    ServerFixture config(String... replacements) throws IOException {
        String text;
        try (var jar = new java.util.jar.JarFile(JAR)) {
            text = new String(jar.getInputStream(jar.getEntry("config.yml")).readAllBytes());
        }
        // Each pair is split at "="; any text after a second "=" is dropped, and String.replace
        // changes every match in the file.
        for (String r : replacements) text = text.replace(r.split("=")[0], r.split("=")[1]);
        File file = new File(dir, "plugins/TalneTec/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return this;
    }

    ServerFixture start() throws Exception {
        server = new StandInServer(dir, new PrintStream(OutputStream.nullOutputStream()));
        server.loadPlugin(JAR);
        return this;
    }

    static ServerFixture started() throws Exception { return new ServerFixture().start(); }

    /**
     * The same folder is reused, so files the plug-in saved are there when it loads again.
     */
    void restart() throws Exception {
        server.stop();
        start();
    }

    /**
     * Finds the plug-in through the command it registered, using the server set on Bukkit.
     */
    TalneTec plugin() { return (TalneTec) org.bukkit.Bukkit.getServer().getPluginCommand("guardian").getPlugin(); }

    void run(String... lines) {
        for (String line : lines) server.execute(line);
    }

    PlayerImpl player(String name) { return server.getPlayer(name); }

    /** What the player was shown since the last call, colours stripped. */
    List<String> said(String name) {
        List<String> received = player(name).getReceived();
        List<String> lines = received.stream().map(ChatColor::stripColor).collect(Collectors.toList());
        received.clear();
        return lines;
    }

    String last(String name) {
        List<String> lines = said(name);
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    /**
     * Returns the first guardian; iterator().next() throws NoSuchElementException when there is
     * none.
     */
    Guardian guardian() { return plugin().getGuardianManager().getGuardians().values().iterator().next(); }

    /** Ticks up to the next patrol run (every 20 ticks), moving the guardian's entity back home just before it. */
    void patrolRun() {
        // At tick 45 this gives 15: 14 ticks run, the entity is moved home, and one more tick
        // reaches the run at 60; at tick 40 it gives 20, the next run.
        long toRun = 20 - server.getScheduler().getCurrentTick() % 20;
        run("tick " + (toRun - 1));
        guardian().getEntity().teleport(guardian().getSpawnLocation());
        run("tick 1");
    }

    /**
     * The "#id" form is what the tp and damage commands take.
     */
    String entityRef() { return "#" + guardian().getEntity().getEntityId(); }

    List<Entity> entities() { return server.getWorld("world").getEntities(); }

    Inventory open(String name) { return player(name).getOpenInventory(); }

    String title(String name) { return ChatColor.stripColor(open(name).getTitle()); }

    String itemName(String name, int slot) { return ChatColor.stripColor(open(name).getItem(slot).getItemMeta().getDisplayName()); }

    String lore(String name, int slot) {
        ItemStack item = open(name).getItem(slot);
        // Lore lines are joined with "|", so contains and startsWith can check across lines.
        return ChatColor.stripColor(String.join("|", item.getItemMeta().getLore()));
    }

    @Override
    public void close() throws IOException {
        server.stop();
        try (var files = Files.walk(dir.toPath())) {
            // Reverse order deletes the files inside a folder before the folder itself.
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
