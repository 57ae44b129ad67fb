package animation;

/**
 * Direction of a view animation: IN brings the view in (fades in while rising into place), OUT
 * takes it away (fades out while sinking).
 */
public enum AnimationCurve {
    IN,
    OUT
}
