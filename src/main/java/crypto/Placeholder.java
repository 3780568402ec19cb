package crypto;

// 占位
class Placeholder {
}
