/*
 * Creates ActionPayload objects; DefaultPackageFactory builds one with a null first argument and a
 * new empty HashMap, so each call gets its own map.
 */
package io.selvedex.sdk.component;

import java.util.HashMap;

import io.selvedex.sdk.domain.model.ActionPayload;

public interface PackageFactory {
    ActionPayload createPackage();

    final class DefaultPackageFactory implements PackageFactory {
        @Override
        public final ActionPayload createPackage() {
            return new ActionPayload(null, new HashMap<String, Object>());
        }
    }
}
