package app.datastore;

/**
 * State kept in a DataStore and read by the Glance widget.
 */
public interface AppState {

  /**
   * A state with an on/off value.
   */
  interface Toggle extends AppState {
    /**
     * The current state of the toggle.
     */
    boolean isEnabled();
  }

  /**
   * Marker state with no members; only its type sets it apart.
   */
  interface Alternate extends AppState {

  }

  interface Placeholder extends AppState {

  }
}
