package albezo;

/**
 * A screen the canvas shows. Its methods are protected in the screens, so none is declared here.
 */
public interface Screen {
}
