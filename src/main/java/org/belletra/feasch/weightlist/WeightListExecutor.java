/*
 * Keeps a weight per cued operator schema, combined through the transfinite sigmoidal adder. The
 * updated weight record is passed on to the problem context in place of the raw weight, and the
 * sorter is cleared along with the list state.
 */
package org.belletra.feasch.weightlist;

import java.util.Collection;
import java.util.logging.Logger;

import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.list.ListExecutor;

public class WeightListExecutor extends ListExecutor {

    public WeightListExecutor(IProblemContext context) {
        super(context);
        cuedOperators.getOperators();
    }
    
    SchemaWeightMultiSorter cuedOperators = new SchemaWeightMultiSorter(TransfiniteSigmoidalTools.getSingleton());
    
    @Override
    public void onOperatorSchemaCued(IOperatorSchema s, Object message, Object param) {
        try {
            // The cue parameter must be a Double; it is added to the schema's existing weight, and
            // the returned record replaces param for the context.
            SchemaWeightMultiSorter.ISchemaWeightRecord r = cuedOperators.addWeightToSchema(s, (Double)param);
            context.onOperatorSchemaCued(s, message, r);
        } catch (RuntimeException e) {
            // The failure is logged and rethrown only when a context is set; with none it goes no
            // further.
            if (context!=null) {
                Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").warning(this+".onOperatorScemaCued got error "+e+" (params "+s+" "+message+" "+param+")");
                throw e;
            }
        }
    }

    public Collection<SchemaWeightMultiSorter.ISchemaWeightRecord> getCuedSchemas() {
        // Unchecked cast through Collection<?> to expose the sorter's operators as weight records.
        return (Collection<SchemaWeightMultiSorter.ISchemaWeightRecord>)(Collection<?>) cuedOperators.getOperators().get();
    }
    
    @Override
    public void clear() {
        super.clear();
        cuedOperators.clear();
    }
    
}
