// Stand-in for FML 4's net.neoforged.neoforgespi.language.ModFileScanData: the annotations ASM found in one mod file.
package net.neoforged.neoforgespi.language;

import java.lang.annotation.ElementType;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.Type;

public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public Set<AnnotationData> getAnnotations() {
        return Collections.unmodifiableSet(annotations);
    }

    // Host-only: the loader's scanner adds what it reads.
    public void addAnnotation(AnnotationData data) {
        annotations.add(data);
    }

    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName,
                                 Map<String, Object> annotationData) {
    }
}
