/*
 * Mutable per-call cipher state; rounds starts at 1 so initCipher derives 127.
 */
package com.calbevel.workassure.ir.framework.util;

final class CipherState {
    int carry;
    int sum;
    int temp;
    int multiplier;
    int addend;
    int keySchedule[] = new int[128];
    int rounds = 1;

    CipherState() {
    }
}
