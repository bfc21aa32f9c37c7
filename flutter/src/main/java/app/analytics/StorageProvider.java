package app.analytics;

public interface StorageProvider {
    // Applies the default store name when bit 1 of mask is set.
    static Storage getStorageDefault(StorageProvider provider, Amplitude amplitude, String storeName, int mask, Object superCall) {
        // Only plain calls are supported; a non-null superCall always throws. Otherwise storeName
        // may be replaced by null and the choice left to getStorage.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getStorage");
        }
        return provider.getStorage(amplitude, (mask & 2) != 0 ? null : storeName);
    }

    Storage getStorage(Amplitude amplitude, String storeName);
}
