/*
 * Factory that builds a logger for a given analytics client.
 */
package app.analytics;

public interface LoggerProvider {
    z7.a_2 createLogger(Amplitude amplitude);
}
