// Stand-in for CameraX's CameraSelector (minified package h0 = androidx.camera.core): which lens
// (0 front, 1 back) a use case wants. The plain working camera of ProcessCameraProvider serves
// either lens with the same plain one-colour picture.
package h0;

public final class CameraSelector {
    private final Integer lensFacing;

    private CameraSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
