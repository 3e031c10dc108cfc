// Sends a page whose request needs a session to the page that makes one: the PIN lock on the car's
// screen (403 with X-Strike-Lock: pin), the access code in a browser (401).
var Strike = window.Strike = window.Strike || {};
Strike.session = function (response) {
  if (response.status == 403 && response.headers.get('X-Strike-Lock') == 'pin' && location.pathname != '/lock') location.href = '/lock';
  if (response.status == 401 && location.pathname != '/access') location.href = '/access';
};
