-- Stand-in for the app's XMPP server (host and service imhost.example, port 5222): Debian's
-- prosody with this configuration. stubs/start.sh copies it into its run folder and puts that
-- folder (writable by the user prosody runs as) in place of RUNDIR. No TLS, plain SASL allowed,
-- in-band registration (XEP-0077) allowed: the API stand-in makes each user's account that way.
pidfile = "RUNDIR/prosody.pid"
data_path = "RUNDIR/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "offline"; "ping" }
modules_disabled = { "s2s"; "tls" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "RUNDIR/prosody.log"; error = "RUNDIR/prosody.err" }
daemonize = false
VirtualHost "imhost.example"
