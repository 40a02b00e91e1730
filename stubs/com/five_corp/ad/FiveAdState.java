/*
 * Stand-in for the Five ad SDK (com.five_corp.ad): the state of one ad.
 */
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR,
}
