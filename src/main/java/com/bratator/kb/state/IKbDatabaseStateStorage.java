/*
 * Combines the annotation storage and KB state storage interfaces into one type, with no members
 * of its own.
 */
package com.bratator.kb.state;

import com.bratator.kb.IAnnotationStorage;
import com.bratator.kb.IKbStateStorage;

public interface IKbDatabaseStateStorage extends IAnnotationStorage, IKbStateStorage {

	
}
