/*
 * Helpers for combining collections and for dropping empty or null member scopes from a scope
 * list.
 */
package scope.util;

import memberscope.MemberScope;

import checks.ParameterChecks;

import scopes.ScopeCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class ScopeUtilsKt {
    /**
     * Cases are checked in order. An empty collection returns the receiver unchanged, even if it
     * is null. A null receiver returns the argument itself. A LinkedHashSet receiver is changed in
     * place. Any other receiver is copied into a new LinkedHashSet, which removes duplicates and
     * keeps first-seen order: [a, b, a] plus [b, c] gives {a, b, c}.
     */
    public static final Collection plus(Collection receiver, Collection collection) {
        ParameterChecks.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return receiver;
        } else if (receiver == null) {
            return  collection;
        } else if (receiver instanceof LinkedHashSet) {
            ((LinkedHashSet)receiver).addAll((Collection)collection);
            return receiver;
        } else {
            Collection result = (Collection)(new LinkedHashSet(receiver));
            ((Collection)result).addAll((Collection)collection);
            return result;
        }
    }

    public static final ScopeCollection filterNonErrorScopes(Iterable receiver) {
        ParameterChecks.checkNotNull(receiver, "scopes");
        ScopeCollection result = new ScopeCollection();
        Iterator iterator = receiver.iterator();

        while(iterator.hasNext()) {
            Object scope = iterator.next();
            MemberScope memberScope = (MemberScope) scope;
            // Null entries and the shared Empty instance are skipped; the other scopes keep their
            // iteration order.
            if (memberScope != null && memberScope != MemberScope.Empty.INSTANCE) {
                ((Collection)result).add(scope);
            }
        }

        return result;
    }
}
