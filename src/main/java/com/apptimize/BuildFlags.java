package com.apptimize;

class BuildFlags {
    static int debugLevel;
}
