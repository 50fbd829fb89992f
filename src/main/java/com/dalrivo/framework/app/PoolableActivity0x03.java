package com.dalrivo.framework.app;

/**
 * A pool activity that hosts one plugin fragment at a time.
 */
public class PoolableActivity0x03 extends PoolableActivity {
}
