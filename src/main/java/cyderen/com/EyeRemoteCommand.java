package cyderen.com;

/**
 * Camera control commands; the order sets each constant's ordinal value, so new entries belong at
 * the end.
 */
public enum EyeRemoteCommand
{
	Unknown,
	Stop, 			/**< horizontal stop, vertical stop*/
	DirectLeft,		/**< horizontal move left*/
	DirectRight,	/**< horizontal move right*/
	DirectUp,		/**< vertical move top*/
	DirectDown,		/**< vertical move bottom*/
	ApertureInc,	/**< aperture speed increase*/
	ApertureDec,	/**< aperture speed decrease*/
	FocusInc,		/**< focus speed increase*/
	FocusDec,		/**< focus speed decrease*/
	ZoomIn,			/**< zoom speed in*/
	ZoomOut,		/**< zoom speed out*/
	Capture,		/**< capture command*/
	Full,			/**< full command, playback/undefine*/
}
