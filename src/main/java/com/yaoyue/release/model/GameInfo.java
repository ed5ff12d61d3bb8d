/*
 * Mutable bean that carries one game role's details as plain strings, including values that look
 * numeric, such as level, power and balance, and the two time fields. Every field starts as null.
 * Each has a getter and setter with no checks or conversion, so callers must fill in every value
 * they need before passing the object on. The class has no behaviour of its own.
 */
package com.yaoyue.release.model;

/**
 * 游戏角色信息
 */
public class GameInfo {
    /**
     * Every field is a String, even the level, so the format and units of each value are left to
     * whoever fills it.
     */
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String rolePower;
    private String balance;
    /**
     * createTime and levelChangeTime are stored exactly as given; no time format is enforced here.
     */
    private String createTime;
    private String levelChangeTime;
    private String partyName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLevelChangeTime() {
        return levelChangeTime;
    }

    public void setLevelChangeTime(String levelChangeTime) {
        this.levelChangeTime = levelChangeTime;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
