package backend;

import static backend.Backend.*;

/** Backend stand-in: the endpoints of one part of the app (see Backend). */
class PointsApi {

	static void register() {
	}
}
