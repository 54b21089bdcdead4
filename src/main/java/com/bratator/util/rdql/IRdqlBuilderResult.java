package com.bratator.util.rdql;

/** Building result interface */

public interface IRdqlBuilderResult {
  /** Returns the product of building */

  RdqlQuery done();
}
