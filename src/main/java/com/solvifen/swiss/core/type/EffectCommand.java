package com.solvifen.swiss.core.type;

/**
 * Scene and effect modes sent with command 101. REVERT (107) asks the session to restore the last
 * remembered mode.
 */
public enum EffectCommand {
    NORMAL_OPEN(1), NORMAL_CLOSE(2), DRY_OPEN(3), DRY_CLOSE(4), SING_ALONG_OPEN(5), SING_ALONG_CLOSE(6),
    CANTATA_OPEN(7), CANTATA_CLOSE(8), DEVOCAL_OPEN(9), THIRD_MODE(10), REVERT(107);

    private int value;

    private EffectCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
