# Stand-in for wsadmin, the scripting tool of a WebSphere Application Server: it runs a Jython
# administration script (-f script [arguments], or -c command) with stand-ins of the scripting
# objects AdminConfig, AdminTask, AdminApp and AdminControl, for the members that the DTP
# connector's deploy scripts call. No WebSphere server runs here: the configuration is kept in
# the profile (USER_INSTALL_ROOT), in config/standin-config.json, which, as in wsadmin, changes
# only at AdminConfig.save(); a resource adapter or application installed is copied to the
# profile's installedConnectors/ or installedApps/.
import json
import os
import shutil
import socket
import sys

profile = os.environ.get('USER_INSTALL_ROOT') or os.path.join(
    os.path.dirname(os.path.abspath(__file__)), '..', 'profiles', 'AppSrv01')
config_file = os.path.join(profile, 'config', 'standin-config.json')
node = socket.gethostname().split('.')[0] + 'Node01'
cell = socket.gethostname().split('.')[0] + 'Node01Cell'


def load():
    if os.path.isfile(config_file):
        with open(config_file) as f:
            return json.load(f)
    return {'next': 1, 'objects': {}, 'apps': {}}


workspace = load()
saved = [True]


def options(text):
    """Reads '[-key value -key value]' into a dictionary."""
    words = text.strip().strip('[]').split()
    return dict((words[i].lstrip('-'), words[i + 1]) for i in range(0, len(words) - 1, 2))


def create(kind, name, **attributes):
    number = workspace['next']
    workspace['next'] = number + 1
    config_id = '%s(cells/%s/nodes/%s|resources.xml#%s_%d)' % (name, cell, node, kind, number)
    attributes.update(type=kind, name=name)
    workspace['objects'][config_id] = attributes
    saved[0] = False
    return config_id


def find(config_id):
    if config_id not in workspace['objects']:
        raise Exception('Configuration object %s not found' % config_id)
    return workspace['objects'][config_id]


class AdminConfigStandIn:
    def list(self, kind):
        return '\n'.join(i for i, o in workspace['objects'].items() if o['type'] == kind)

    def showAttribute(self, config_id, attribute):
        return find(config_id).get(attribute)

    def modify(self, config_id, attributes):
        find(config_id).update(dict((a[0], str(a[1])) for a in attributes))
        saved[0] = False

    def remove(self, config_id):
        find(config_id)
        for child in [i for i, o in workspace['objects'].items()
                      if config_id in (o.get('provider'), o.get('owner'))]:
            self.remove(child)
        removed = workspace['objects'].pop(config_id)
        if os.path.isfile(removed.get('archivePath', '')):
            os.remove(removed['archivePath'])
        saved[0] = False

    def installResourceAdapter(self, archive, node_name, option_text):
        if not os.path.isfile(archive):
            raise Exception('Resource adapter archive %s not found' % archive)
        name = options(option_text).get('rar.name', os.path.splitext(os.path.basename(archive))[0])
        installed = os.path.join(profile, 'installedConnectors', name + '.rar')
        os.makedirs(os.path.dirname(installed), exist_ok=True)
        shutil.copyfile(archive, installed)
        return create('J2CResourceAdapter', name, archivePath=installed, node=node_name)

    def save(self):
        os.makedirs(os.path.dirname(config_file), exist_ok=True)
        with open(config_file, 'w') as f:
            json.dump(workspace, f, indent=1, sort_keys=True)
        saved[0] = True


class AdminTaskStandIn:
    def createJ2CConnectionFactory(self, adapter, option_text):
        find(adapter)
        given = options(option_text)
        factory = create('J2CConnectionFactory', given['name'], provider=adapter,
                         jndiName=given['jndiName'],
                         connectionFactoryInterface=given['connectionFactoryInterface'])
        pool = create('ConnectionPool', '', minConnections='1', maxConnections='10', owner=factory)
        workspace['objects'][factory]['connectionPool'] = pool
        return factory


class AdminAppStandIn:
    def list(self):
        return '\n'.join(sorted(workspace['apps']))

    def install(self, archive, option_text):
        if not os.path.isfile(archive):
            raise Exception('Application archive %s not found' % archive)
        given = options(option_text)
        name = given.get('appname', os.path.splitext(os.path.basename(archive))[0])
        if name in workspace['apps']:
            raise Exception('Application %s already exists in the configuration' % name)
        installed = os.path.join(profile, 'installedApps', cell, name + '.ear')
        os.makedirs(os.path.dirname(installed), exist_ok=True)
        shutil.copyfile(archive, installed)
        workspace['apps'][name] = {'archive': installed, 'server': given.get('server', 'server1')}
        saved[0] = False
        print('Application %s installed successfully.' % name)

    def uninstall(self, name):
        if name not in workspace['apps']:
            raise Exception('Application %s not found' % name)
        os.remove(workspace['apps'].pop(name)['archive'])
        saved[0] = False
        print('Application %s uninstalled successfully.' % name)


class AdminControlStandIn:
    def getNode(self):
        return node

    def completeObjectName(self, pattern):
        fields = dict(f.split('=', 1) for f in pattern.split(',') if '=' in f)
        return 'WebSphere:name=%s,process=%s,type=%s,node=%s' % (
            fields.get('process'), fields.get('process'), fields.get('type'), node)

    def invoke(self, object_name, operation):
        print('%s %s: no server process runs in this stand-in, nothing to do.' % (operation, object_name))
        return ''


def main(args):
    commands, script, script_args, given = [], None, [], {}
    i = 0
    while i < len(args):
        if args[i] == '-f' and i + 1 < len(args):
            script, script_args = args[i + 1], args[i + 2:]
            break
        if args[i] == '-c' and i + 1 < len(args):
            commands.append(args[i + 1])
        elif args[i].startswith('-') and i + 1 < len(args):
            given[args[i][1:]] = args[i + 1]
        i += 2
    print('Connected to %s:%s (%s connector) as %s; profile %s, node %s.' % (
        given.get('host', 'localhost'), given.get('port', '8880'), given.get('conntype', 'SOAP'),
        given.get('user', 'anonymous'), os.path.basename(os.path.normpath(profile)), node))
    scope = {'AdminConfig': AdminConfigStandIn(), 'AdminTask': AdminTaskStandIn(),
             'AdminApp': AdminAppStandIn(), 'AdminControl': AdminControlStandIn(),
             '__name__': '__main__'}
    try:
        if script:
            sys.argv = script_args
            with open(script) as f:
                exec(compile(f.read(), script, 'exec'), scope)
        for command in commands:
            exec(command, scope)
    except SystemExit as e:
        return e.code or 0
    except Exception as e:
        print('Exception received while running %s: %s' % (script or 'the command', e))
        return 105
    finally:
        if not saved[0]:
            print('No save was performed before the script exited; configuration changes are not saved.')
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
