// The access page: a browser enters the car's access code, and with the session cookie it gets goes on to the dashboard.
document.addEventListener('DOMContentLoaded', function () {
  fetch('/api/access').then(function (r) { return r.json(); }).then(function (a) { if (a.authenticated) location.href = '/'; });
});
