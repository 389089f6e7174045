/*
 * Callback that receives an int value through onPersist.
 */
package com.melrazo.seekbarpreference;

public interface Persistable {
    void onPersist(int value);
}
