/*
 * Holds the settings of an analytics client: the first constructor stores each of its arguments in
 * a public field, and the second fills selected arguments with defaults before delegating to the
 * first. Subclasses supply most values through abstract getters. resolveServerUrl,
 * hasValidMinIdLength and isConfigured read through those getters rather than the fields, apart
 * from apiKey, so an override changes what they see. resolveServerUrl picks the upload endpoint
 * from the server URL, zone and batch settings, and isConfigured reports whether the key, retry
 * count, queue size and minimum id length are usable. Only apiKey, storageProvider and
 * loggerProvider are final; the other fields can change after construction.
 */
package app.analytics;

import i8.m_2;

import l8.l_2;

import sq.d0_2;

import xn.q_2;

import yn.k_2;
import yn.t_2;

/**
 * Base configuration of an analytics client. Subclasses expose the values through the abstract getters.
 */
public abstract class AnalyticsConfig {
    public final String apiKey;
    /**
     * Number of queued events that triggers a flush; defaults to 30, and getFlushQueueSize must be
     * positive for isConfigured to return true.
     */
    public int flushQueueSize;
    /**
     * Flush interval in milliseconds; defaults to 30000, which is 30 seconds.
     */
    public int flushIntervalMillis;
    public String instanceName;
    public boolean optOut;
    public final StorageProvider storageProvider;
    public final LoggerProvider loggerProvider;
    /**
     * Null means no minimum is set; a non-null value must be above zero for hasValidMinIdLength to
     * pass.
     */
    public Integer minIdLength;
    public String userId;
    public q_2 trackingOptions;
    /**
     * Set from the maxRetries argument; defaults to 5, and getFlushMaxRetries must be positive for
     * isConfigured.
     */
    public int flushMaxRetries;
    public boolean useBatch;
    public ServerZone serverZone;
    public String serverUrlOverride;
    public d8.e_2 ingestionMetadata;
    public d8.d_2 serverUrlConfig;
    public abstract d8.d_2 getServerUrlConfig();
    /**
     * Session timeout in milliseconds; defaults to 30000.
     */
    public long sessionTimeoutMillis;
    public abstract long getSessionTimeoutMillis();
    /**
     * Filled from the startingSessionId argument and stays null unless the caller supplies one or
     * sets bit 2097152 to the null default.
     */
    public Long sessionId;
    public Boolean coppaControl;
    public String deviceId;
    public StorageProvider identifyInterceptStorage;
    public l_2 identityStorage;
    public j8.f_2 ingestionCallback;

    public static final Companion Companion = new Companion(null);

    public AnalyticsConfig(String apiKey, int flushQueueSize, int flushIntervalMillis, String instanceName, boolean optOut, StorageProvider storageProvider, LoggerProvider loggerProvider, Integer minIdLength, String userId, q_2 trackingOptions, int maxRetries, boolean useBatch, ServerZone serverZone, String serverUrlOverride, d8.e_2 ingestionMetadata, d8.d_2 serverUrlConfig, long sessionTimeoutMillis, StorageProvider identifyInterceptStorage, l_2 identityStorageProvider, Boolean coppaControl, String deviceId, Long startingSessionId, j8.f_2 ingestionCallback) {
        t_2.e(apiKey, "apiKey");
        t_2.e(instanceName, "instanceName");
        t_2.e(storageProvider, "storageProvider");
        t_2.e(loggerProvider, "loggerProvider");
        t_2.e(serverZone, "serverZone");
        t_2.e(identifyInterceptStorage, "identifyInterceptStorageProvider");
        t_2.e(identityStorageProvider, "identityStorageProvider");
        this.apiKey = apiKey;
        this.flushQueueSize = flushQueueSize;
        this.flushIntervalMillis = flushIntervalMillis;
        this.instanceName = instanceName;
        this.optOut = optOut;
        this.storageProvider = storageProvider;
        this.loggerProvider = loggerProvider;
        this.minIdLength = minIdLength;
        this.userId = userId;
        this.trackingOptions = trackingOptions;
        this.flushMaxRetries = maxRetries;
        this.useBatch = useBatch;
        this.serverZone = serverZone;
        this.serverUrlOverride = serverUrlOverride;
        this.ingestionMetadata = ingestionMetadata;
        this.serverUrlConfig = serverUrlConfig;
        this.sessionTimeoutMillis = sessionTimeoutMillis;
        this.identifyInterceptStorage = identifyInterceptStorage;
        this.identityStorage = identityStorageProvider;
        this.coppaControl = coppaControl;
        this.deviceId = deviceId;
        this.sessionId = startingSessionId;
        this.ingestionCallback = ingestionCallback;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public AnalyticsConfig(String apiKey, int flushQueueSize, int flushIntervalMillis, String instanceName, boolean optOut, StorageProvider storageProvider, LoggerProvider loggerProvider, Integer minIdLength, String userId, q_2 trackingOptions, int maxRetries, boolean useBatch, ServerZone serverZone, String serverUrlOverride, d8.e_2 ingestionMetadata, d8.d_2 serverUrlConfig, long sessionTimeoutMillis, StorageProvider identifyInterceptStorage, l_2 identityStorageProvider, Boolean coppaControl, String deviceId, Long startingSessionId, j8.f_2 ingestionCallback, int defaultsMask, k_2 marker) {
        // Bit values start at 2 because bit 1 would belong to apiKey, which has no default and is
        // always passed through. For example, defaultsMask 6 (2 + 4) yields flushQueueSize 30 and
        // flushIntervalMillis 30000 while every other argument is kept. Bit 4096 selects
        // ServerZone.US, and bits 32 and 131072 each build their own new m_2.
        this(apiKey, (defaultsMask & 2) != 0 ? 30 : flushQueueSize, (defaultsMask & 4) != 0 ? 30000 : flushIntervalMillis, (defaultsMask & 8) != 0 ? "$default_instance" : instanceName, (defaultsMask & 16) != 0 ? false : optOut, (defaultsMask & 32) != 0 ? new m_2() : storageProvider, (defaultsMask & 64) != 0 ? new i8.b_2() : loggerProvider, (defaultsMask & 128) != 0 ? null : minIdLength, (defaultsMask & 256) != 0 ? null : userId, (defaultsMask & 512) != 0 ? null : trackingOptions, (defaultsMask & 1024) != 0 ? 5 : maxRetries, (defaultsMask & 2048) != 0 ? false : useBatch, (defaultsMask & 4096) != 0 ? ServerZone.US : serverZone, (defaultsMask & 8192) != 0 ? null : serverUrlOverride, (defaultsMask & 16384) != 0 ? null : ingestionMetadata, (defaultsMask & 32768) != 0 ? null : serverUrlConfig, (defaultsMask & 65536) != 0 ? 30000L : sessionTimeoutMillis, (defaultsMask & 131072) != 0 ? new m_2() : identifyInterceptStorage, (defaultsMask & 262144) != 0 ? new l8.d_2() : identityStorageProvider, (defaultsMask & 524288) != 0 ? Boolean.FALSE : coppaControl, (defaultsMask & 1048576) != 0 ? null : deviceId, (defaultsMask & 2097152) != 0 ? null : startingSessionId, (defaultsMask & 4194304) != 0 ? null : ingestionCallback);
    }

    /**
     * Returns the getServerUrl value whenever it is non-null; otherwise it chooses among four
     * built-in endpoints, testing the zone first and then batch mode. For example, zone US with
     * isUseBatch true gives the batch endpoint on the non-EU host, while zone EU with batch off
     * gives the EU endpoint used without batching.
     */
    public final String resolveServerUrl() {
        String serverUrl = getServerUrl();
        if (serverUrl == null) {
            if (getServerZone() == ServerZone.EU && isUseBatch()) {
                serverUrl = "https://api.eu.amplitude.com/batch";
            } else if (getServerZone() == ServerZone.EU) {
                serverUrl = "https://api.eu.amplitude.com/2/httpapi";
            } else if (isUseBatch()) {
                serverUrl = "https://api2.amplitude.com/batch";
            } else {
                serverUrl = "https://api2.amplitude.com/2/httpapi";
            }
        }
        return serverUrl;
    }

    public abstract String getServerUrl();

    public final String getApiKey() {
        return this.apiKey;
    }

    public abstract String getUserId();

    public abstract int getFlushQueueSize();

    public abstract int getFlushIntervalMillis();

    public abstract StorageProvider getStorageProvider();

    public abstract String getDeviceId();

    public abstract int getFlushMaxRetries();

    /**
     * An unset minimum counts as valid; a set minimum passes only when it is greater than zero, so
     * 0 or a negative value fails.
     */
    public final boolean hasValidMinIdLength() {
        Integer minIdLength = getMinIdLength();
        if (minIdLength != null) {
            return minIdLength.intValue() > 0;
        }
        return true;
    }

    public abstract LoggerProvider getLoggerProvider();

    /**
     * True only when d0_2.j0 returns false for apiKey, getFlushMaxRetries and getFlushQueueSize
     * are both positive, and hasValidMinIdLength holds.
     */
    public final boolean isConfigured() {
        if (!d0_2.j0(this.apiKey) && getFlushMaxRetries() > 0 && getFlushQueueSize() > 0 && hasValidMinIdLength()) {
            return true;
        }
        return false;
    }

    public abstract Integer getMinIdLength();

    public abstract Boolean getCoppaControl();

    public abstract void setCoppaControl(Boolean optedIntoCoppaControl);

    public abstract boolean isOptOut();

    public abstract q_2 getTrackingOptions();

    public abstract d8.e_2 getIngestionMetadata();

    public abstract ServerZone getServerZone();

    public abstract Long getSessionId();

    public abstract StorageProvider getIdentifyInterceptStorage();

    public abstract l_2 getIdentityStorage();

    public abstract j8.f_2 getIngestionCallback();

    public abstract boolean isUseBatch();

    public static final class Companion {
        public Companion() {
        }

        public Companion(k_2 marker) {
            this();
        }
    }
}
