package unnamed;

/**
 * Hears which button of the rating dialog was pressed (the DialogInterface button constant).
 */
public interface DialogListener {
    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE, not a list position.
     */
    void onClick(int which);
}
