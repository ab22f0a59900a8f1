// Stand-in for React Native's ModuleSpec: a module's JS name and the provider that makes it.
package com.facebook.react.bridge;

import java.util.function.Supplier;

public class ModuleSpec {
    /** With no @ReactModule name to read, the module is made once to learn its name, as RN does. */
    public static ModuleSpec nativeModuleSpec(Class<? extends NativeModule> type,
                                              Supplier<? extends NativeModule> provider) {
        return new ModuleSpec(provider, provider.get().getName());
    }

    private ModuleSpec(Supplier<? extends NativeModule> provider, String name) {
        _provider = provider;
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public Supplier<? extends NativeModule> getProvider() {
        return _provider;
    }

    private final Supplier<? extends NativeModule> _provider;
    private final String _name;
}
