// Stand-in for the host IDE's API: maps paths between this machine and a target environment.
package com.intellij.util;

public interface PathMapper {
}
