// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: only named as the (always null) data-fixer type of BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
