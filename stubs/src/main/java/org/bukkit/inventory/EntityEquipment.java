// Stand-in for the server API (Bukkit/Paper), not the real server: only what the plug-in and XSeries call.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack mainHand;
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;

    /**
     * Gives the stored stack or null; Bukkit's gives a copy, and air when the hand is empty.
     */
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { this.mainHand = item; }
    public void setItemInHand(ItemStack item) { this.mainHand = item; }
    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { this.helmet = item; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack item) { this.chestplate = item; }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack item) { this.leggings = item; }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack item) { this.boots = item; }
}
