package com.velvanix.shared;

public final class R {
    private R() {}
}
