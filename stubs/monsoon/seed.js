// Stand-in for the Monsoon server (the maker's CouchDB-based server): loads the seed documents
// into a running pouchdb-server. Every seed/<db>.json is an array of documents for database <db>;
// seed/_users.json holds the users (CouchDB's own users), seed/_security.json who may read which
// team database. "${REPOSITORIES}" in a value becomes the root of the cluster repositories.
// Usage: node seed.js <server URL> <admin name> <admin password> <repositories URL>
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');

const [server, admin, password, repositories] = process.argv.slice(2);
const auth = 'Basic ' + Buffer.from(admin + ':' + password).toString('base64');

function request(method, url, body) {
  return new Promise((resolve, reject) => {
    const req = http.request(new URL(url, server), {
      method,
      headers: {Authorization: auth, 'Content-Type': 'application/json'}
    }, res => {
      let data = '';
      res.on('data', chunk => data += chunk);
      res.on('end', () => res.statusCode < 400 ? resolve(data) :
        reject(new Error(method + ' ' + url + ': ' + res.statusCode + ' ' + data)));
    });
    req.on('error', reject);
    req.end(body === undefined ? undefined : JSON.stringify(body));
  });
}

function substitute(value) {
  return JSON.parse(JSON.stringify(value).split('${REPOSITORIES}').join(repositories));
}

async function main() {
  const dir = path.join(__dirname, 'seed');
  for (const file of fs.readdirSync(dir).filter(f => f.endsWith('.json') && f !== '_security.json')) {
    const db = file.slice(0, -'.json'.length);
    if (db !== '_users') {
      await request('PUT', '/' + db);
    }
    for (const doc of substitute(JSON.parse(fs.readFileSync(path.join(dir, file), 'utf8')))) {
      await request('PUT', '/' + db + '/' + encodeURIComponent(doc._id).replace('_design%2F', '_design/'), doc);
    }
  }
  const security = JSON.parse(fs.readFileSync(path.join(dir, '_security.json'), 'utf8'));
  for (const db of Object.keys(security)) {
    await request('PUT', '/' + db + '/_security', security[db]);
  }
}

main().catch(e => { console.error(e.message); process.exit(1); });
