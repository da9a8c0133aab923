package unnamed;

/**
 * Marker given to SmsSender as its callback: when present, the sender shows the outcome of the
 * SMS to the user.
 */
final class SmsGateway {
}
