/*
 * Four distinct int codes from 0 to 3, one for each init and deletion state of the SDK.
 */
package io.selvedex.sdk.domain.model;

/**
 * States read by CommonUtils.getInitState.
 */
public final class InitState {
    public static final int ACTIVE = 0;
    public static final int INIT_RESTART_PENDING = 1;
    public static final int DELETE_PENDING = 2;
    public static final int DELETE_SYNCED = 3;
}
