/*
 * Declares three constants, BUG, PLAYER and SUGGESTION, with no fields or methods.
 */
package me.dorvitia.reports.main;

public enum ReportMenuType {

    BUG, PLAYER, SUGGESTION;

}
