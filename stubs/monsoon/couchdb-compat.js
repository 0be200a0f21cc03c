// Part of the Monsoon stand-in, preloaded into pouchdb-server (node -r): CouchDB ignores a
// "Content-Encoding: UTF-8" request header, which some CouchDB clients (jcouchdb among them) send
// with a JSON body, but pouchdb-server's body parser refuses it as an unknown encoding. The header
// is dropped before the request reaches pouchdb-server, as CouchDB does.
'use strict';
const http = require('http');
const emit = http.Server.prototype.emit;
http.Server.prototype.emit = function (event, request, ...rest) {
  if (event === 'request' && /^utf-?8$/i.test(request.headers['content-encoding'] || '')) {
    delete request.headers['content-encoding'];
  }
  return emit.call(this, event, request, ...rest);
};
