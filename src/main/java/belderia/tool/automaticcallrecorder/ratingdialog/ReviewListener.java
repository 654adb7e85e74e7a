package belderia.tool.automaticcallrecorder.ratingdialog;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface ReviewListener {

    /**
     * Called when a review is given.
     *
     * @param rate     the given rating.
     */
    void onReview(int rate);

}
