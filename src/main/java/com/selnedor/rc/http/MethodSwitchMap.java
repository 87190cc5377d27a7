/*
 * Fills a table once, at class load, that turns each HttpMethod constant's ordinal into a fixed
 * case number from 1 to 6.
 */
package com.selnedor.rc.http;

// Ordinal lookup table used when switching over HTTP methods.
public final class MethodSwitchMap {
    /**
     * Sized to the number of enum constants; any constant not assigned below keeps 0, which
     * matches no case number.
     */
    public static final int[] $SwitchMap$com$ghost$rc$data$HttpRequest$Method = new int[HttpRequest.HttpMethod.values().length];

    static {
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.GET.ordinal()] = 1;
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.POST.ordinal()] = 2;
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.DELETE.ordinal()] = 3;
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.HEAD.ordinal()] = 4;
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.PATCH.ordinal()] = 5;
        $SwitchMap$com$ghost$rc$data$HttpRequest$Method[HttpRequest.HttpMethod.PUT.ordinal()] = 6;
    }
}
