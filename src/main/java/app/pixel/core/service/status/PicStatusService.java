package app.pixel.core.service.status;

/**
 * The picture status service that SubjectActivity fetches. No member of it is called: the state
 * of the pictures lives in PicRepository.
 */
public class PicStatusService {
}
