/* Stand-in for the maker's library (org.zenritec.commons): class-path scanning through Spring. */
package org.zenritec.commons.util.spring;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class SpringClassScanner {

    /**
     * The classes and interfaces under the packages that carry the annotation.
     */
    @SuppressWarnings("rawtypes")
    public Set<Class> scan(String[] packages, Class<? extends Annotation> annotation) {
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
                return beanDefinition.getMetadata().isIndependent();
            }
        };
        provider.addIncludeFilter(new AnnotationTypeFilter(annotation, false, true));
        Set<Class> classes = new LinkedHashSet<>();
        for (String packageName : packages) {
            for (BeanDefinition definition : provider.findCandidateComponents(packageName)) {
                classes.add(ClassUtils.resolveClassName(definition.getBeanClassName(), null));
            }
        }
        return classes;
    }
}
