/*
 * Records the name and type of an inline class's single underlying property, and exposes them as a
 * one-element list of pairs through asList.
 */
package descriptors;

import java.util.List;

import checks.ParameterChecks;

import collections.ListFactory;

import model.KotlinType;

import names.PropertyName;

import tuples.Pairs;

public final class InlineClassRepresentation extends ClassRepresentation {
    private final PropertyName underlyingPropertyName;
    private final KotlinType underlyingType;

    public InlineClassRepresentation(PropertyName underlyingPropertyName, KotlinType underlyingType) {
        // Both arguments are checked with ParameterChecks.checkNotNull before any field is set.
        ParameterChecks.checkNotNull(underlyingPropertyName, "underlyingPropertyName");
        ParameterChecks.checkNotNull(underlyingType, "underlyingType");
        super(null);
        this.underlyingPropertyName = underlyingPropertyName;
        this.underlyingType = underlyingType;
    }

    @Override
    public List asList() {
        // Always a one-element list, e.g. [(name, type)], since an inline class has just this one
        // property.
        return ListFactory.listOf(Pairs.pairOf(this.underlyingPropertyName, this.underlyingType));
    }

    public final PropertyName getUnderlyingPropertyName() {
        return this.underlyingPropertyName;
    }

    public final KotlinType getUnderlyingType() {
        return this.underlyingType;
    }

    @Override
    public String toString() {
        return "InlineClassRepresentation(underlyingPropertyName=" + this.underlyingPropertyName + ", underlyingType=" + this.underlyingType + ")";
    }

}
