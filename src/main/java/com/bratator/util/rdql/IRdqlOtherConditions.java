package com.bratator.util.rdql;

/** Triplet conditions additional interface */

public interface IRdqlOtherConditions extends IRdqlBuilderResult {
}
