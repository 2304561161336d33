package org.belletra.featwizpg.feasch;

import java.util.List;

import org.belletra.feasch.interfaces.ISchema;

/**
 * A feature tool is itself a schema and can be used wherever an ISchema is expected.
 */
public interface IFeatureTool extends ISchema {

	// mappings which must be included initially
	List getInitialMappings();
}
