/*
 * Kinds of data load a caller can perform: first, more, refresh.
 */
package com.wt.framework.utils;

public enum LoadDataType {
    FirstLoad, MoreLoad, LoadDataType, RefreshLoad
}
