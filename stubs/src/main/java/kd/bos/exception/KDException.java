// Stand-in for the platform: the platform's unchecked exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
