package com.soldaren.commons.crash;

import java.util.ArrayList;

/**
 * Crash log entries; CrashHandler holds one.
 */
public class CrashList extends ArrayList<String> {
}
