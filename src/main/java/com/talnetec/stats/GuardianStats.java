/*
 * Keeps running counters and totals for one guardian: kills, damage, protection, patrol and combat
 * time, deaths and respawns. Lombok generates a getter and setter for every field, and the add and
 * increment methods only ever add to the stored values. Two derived figures divide these totals
 * and guard against a zero divisor.
 */
package com.talnetec.stats;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GuardianStats {
    private int totalKills = 0;
    private int playerKills = 0;
    private int mobKills = 0;
    private double totalDamageDealt = 0;
    private double totalDamageTaken = 0;
    private int blocksProtected = 0;
    private int intrudersWarned = 0;
    private int itemsCollected = 0;
    private long totalPatrolTime = 0;
    private long totalCombatTime = 0;
    private int deathCount = 0;
    private int timesRespawned = 0;

    /**
     * Raises totalKills and exactly one of playerKills or mobKills, so the total stays their sum
     * as long as only this method updates them.
     */
    public void addKill(boolean isPlayer) {
        totalKills++;
        if (isPlayer) {
            playerKills++;
        } else {
            mobKills++;
        }
    }

    public void addDamageDealt(double amount) {
        totalDamageDealt += amount;
    }

    public void addDamageTaken(double amount) {
        totalDamageTaken += amount;
    }

    public void incrementBlocksProtected() {
        blocksProtected++;
    }

    public void incrementIntrudersWarned() {
        intrudersWarned++;
    }

    public void incrementItemsCollected() {
        itemsCollected++;
    }

    public void addPatrolTime(long time) {
        totalPatrolTime += time;
    }

    public void addCombatTime(long time) {
        totalCombatTime += time;
    }

    public void incrementDeaths() {
        deathCount++;
    }

    public void incrementRespawns() {
        timesRespawned++;
    }

    /**
     * With no deaths this returns the raw kill count, so 5 kills and 0 deaths gives 5.0, while 6
     * kills and 4 deaths gives 1.5.
     */
    public double getKillDeathRatio() {
        if (deathCount == 0) return totalKills;
        return (double) totalKills / deathCount;
    }

    /**
     * Returns 0 instead of dividing by zero when there are no kills; 30 damage over 4 kills gives
     * 7.5.
     */
    public double getAverageDamagePerKill() {
        if (totalKills == 0) return 0;
        return totalDamageDealt / totalKills;
    }
}
