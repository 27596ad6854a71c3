package uc.core.account.event.securitypwd;

/** the security password was switched on or off (EventBus); the screens read the new state from SecurityPwdManager */
public class SecurityPwdSwitchEvent {
}
