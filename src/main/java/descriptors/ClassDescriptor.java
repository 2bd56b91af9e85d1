/*
 * Declares the read side of a class declaration: kind flags, copy operations and the companion
 * object. A nested Builder lets callers change a descriptor one property at a time and then call
 * build.
 */
package descriptors;

import java.util.Collection;
import java.util.List;

import modifiers.Variance;

import names.PropertyName;

import types.Identifier;
import types.ValueParameter;
import types.Visibility;

public interface ClassDescriptor extends DeclarationDescriptor {

    boolean isFinal();

    boolean isData();

    boolean isCompanion();

    boolean isSealed();

    boolean isFun();

    /**
     * Returns a ClassDescriptor, so callers keep the full interface after copying.
     */
    ClassDescriptor copyWithoutAnnotations();

    @Override
    SourceElement getSourceElement();

    ClassDescriptor withTypeArguments(ValueParameter kotlinTypes);

    @Override
    Collection getSealedSubclasses();

    boolean isInline();

    ClassDescriptor getCompanionObject();

    boolean isValue();

    /**
     * Starting point for changed copies: chain Builder setters, then call build.
     */
    Builder newBuilder();

    /**
     * Every setter returns a Builder so calls can be chained; only build produces a
     * ClassDescriptor.
     */
    interface Builder {
        ClassDescriptor build();

        Builder copy();

        Builder setVisibility(Visibility visibility);

        Builder setContainingDeclaration(DeclarationDescriptor containingDeclaration);

        Builder setParameters(List parameters);

        Builder setName(Identifier name);

        Builder clearAnnotations();

        Builder setModality(Modality modality);

        Builder setModule(ModuleDescriptor module);

        Builder makeFinal();

        Builder setNullable(boolean nullable);
        Builder setOriginal(DeclarationDescriptor.Builder original);
        Builder setSource(Annotations source);

        Builder setTypeParameters(SourceElement typeParameters);
        Builder setSupertypes(List supertypes);
        Builder setAnnotations(Annotations annotations);

        Builder makeSealed();

        Builder setVariance(Variance variance);

        Builder setNameOf(PropertyName nameOf);

        Builder putUserData(UserDataHolder.UserDataKey key, Object value);

        Builder makeOpen();
    }
}
